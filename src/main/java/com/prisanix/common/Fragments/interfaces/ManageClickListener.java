package com.prisanix.common.Fragments.interfaces;

/**
 * Listener of the plan screen's "manage" row; no method is called on it.
 */
public interface ManageClickListener {
}
