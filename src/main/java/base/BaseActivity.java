package base;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the app's own screens; the adapters cast their context to it. */
public class BaseActivity extends AppCompatActivity {
}
