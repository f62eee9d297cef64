// Stand-in for AndroidAudioConverter (cafe.adriel.androidaudioconverter, not served here): target formats.
package cafe.adriel.androidaudioconverter.model;

public enum AudioFormat {
    WAV, MP3
}
