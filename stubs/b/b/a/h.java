// Stand-in for the obfuscated image loader's entry point (with(fragment)), handing out a request
// per path. Loads are not tied to the fragment's lifecycle.
package b.b.a;

import androidx.fragment.app.Fragment;

public class h {

    /** with(fragment) */
    public static h a(Fragment fragment) {
        return new h();
    }

    /** load(path): an http URL or a file path. */
    public d a(String path) {
        return new d(path);
    }
}
