// Stand-in for the support library's activity helper: holds the permission-result callback.
package android.support.v4.app;

public class a_2 {
    public interface a_3 {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
