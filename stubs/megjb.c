/* Stand-in for the native library megjb (outside code, not shipped here) that PlatformCM26008
 * loads with System.loadLibrary("megjb"). It only has to exist and load. */
void megjb_stub(void) {}
