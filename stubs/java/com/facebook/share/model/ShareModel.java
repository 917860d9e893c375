// Stand-in for the Facebook SDK's ShareModel: content that a dialog hands to the Facebook app,
// here as the extras of the dialog's Intent.
package com.facebook.share.model;

import android.os.Bundle;

public interface ShareModel {
    Bundle toBundle();
}
