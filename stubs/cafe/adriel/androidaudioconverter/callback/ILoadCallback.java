// Stand-in for AndroidAudioConverter (cafe.adriel.androidaudioconverter, not served here): load result.
package cafe.adriel.androidaudioconverter.callback;

public interface ILoadCallback {
    void onSuccess();

    void onFailure(Exception error);
}
