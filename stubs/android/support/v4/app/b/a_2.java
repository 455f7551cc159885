// Stand-in for the support library's request-code validator, which an activity may implement.
package android.support.v4.app.b;

public interface a_2 {
    void a_();
}
