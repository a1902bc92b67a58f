/*
 * An Activity with no behaviour of its own; the verification tests expect it as the next screen.
 */
package com.miritia;

import android.app.Activity;

public class Biaobai extends Activity {
}
