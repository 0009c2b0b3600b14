// Stand-in for the app-compat activity base class (obfuscated name d kept): a plain Activity.
package android.support.v7.a;

import android.app.Activity;

public class d extends Activity {
}
