package android.support.v7.app;

/**
 * Stands in for the support library's ActionBarActivity, which appcompat-v7 28 no longer carries:
 * it was the name of AppCompatActivity before that one took its place, and is that activity here.
 */
@Deprecated
public class ActionBarActivity extends AppCompatActivity {
}
