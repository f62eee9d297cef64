/*
 * Empty AppCompatActivity base shared by both activity bases here; it adds no behavior.
 */
package com.welbevia.datalibrary.view;

import androidx.appcompat.app.AppCompatActivity;

public class RootBaseActivity extends AppCompatActivity {

}
