// Plain stand-in for the Unity engine's game activity: an empty Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
