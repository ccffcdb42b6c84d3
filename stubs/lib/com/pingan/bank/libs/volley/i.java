/*
 * Stand-in for the bank's Volley fork (com.pingan.bank.libs.volley, not served by any registry
 * here), under the obfuscated names the app calls: `i` is Response, `i.b` its answer listener and
 * `i.a` its failure listener, each heard through a(...).
 */
package com.pingan.bank.libs.volley;

public class i {

    public interface a {
        void a(VolleyError error);
    }

    public interface b<T> {
        void a(T response);
    }
}
