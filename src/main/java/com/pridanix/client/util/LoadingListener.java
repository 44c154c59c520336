/*
 * A single-method interface that a loading step implements to report its progress.
 */
package com.pridanix.client.util;

/**
 * Reports a loading step's progress, 0 to 1.
 */
public interface LoadingListener {

	float progress();

}
