/* Stand-in for the Qihoo game center container activity (outside code, not shipped here):
 * only used as an Intent target. */
package com.qihoo.gamecenter.sdk.activity;

public class ContainerActivity extends android.app.Activity {
}
