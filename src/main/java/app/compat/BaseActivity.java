package app.compat;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's own screens.
 */
public abstract class BaseActivity extends AppCompatActivity {}
