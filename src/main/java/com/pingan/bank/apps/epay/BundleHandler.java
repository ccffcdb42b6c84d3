/*
 * Contract for consuming a Bundle and optionally returning one; PayActivity routes its checked
 * launch extras through it.
 */
package com.pingan.bank.apps.epay;

import android.os.Bundle;

public interface BundleHandler {

    Bundle handleBundle(Bundle data);
}
