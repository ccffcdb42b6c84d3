/*
 * Stand-in for the bank's Volley fork (com.pingan.bank.libs.volley, not served by any registry
 * here): a request's headers or fields could not be made.
 */
package com.pingan.bank.libs.volley;

public class AuthFailureError extends VolleyError {

    public AuthFailureError(String message) {
        super(message, null);
    }
}
