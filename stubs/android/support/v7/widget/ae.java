// Stand-in for the support library's default item animator; the stand-in list does not animate.
package android.support.v7.widget;

public class ae extends RecyclerView.ItemAnimator {
}
