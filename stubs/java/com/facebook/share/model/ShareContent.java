// Stand-in for the Facebook SDK's ShareContent: what ShareDialog and MessageDialog share.
package com.facebook.share.model;

public abstract class ShareContent implements ShareModel {
}
