/** Stand-in for the shell SDK's application base class: a plain Application. */
package com.ano.gshell;

import android.app.Application;

public class AnoApplication extends Application {
}
