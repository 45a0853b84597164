package com.tormerio.commons.utils;

/**
 * The name under which callers build the {@link DataBundle} of a notification they post.
 */
public class NotificationArgs extends DataBundle {
}
