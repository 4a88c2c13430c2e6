// Stand-in for the obfuscated image loader's entry point (with(fragment)): one per fragment,
// handing out a request per path.
package b.b.a;

import androidx.fragment.app.Fragment;

public class h {
    final Fragment fragment;

    h(Fragment fragment) {
        this.fragment = fragment;
    }

    /** with(fragment) */
    public static h a(Fragment fragment) {
        return new h(fragment);
    }

    /** load(path): an http URL or a file path. */
    public d a(String path) {
        return new d(path);
    }
}
