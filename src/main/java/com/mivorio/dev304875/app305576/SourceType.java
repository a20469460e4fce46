package com.mivorio.dev304875.app305576;

/**
 * Kind of source that MediaPlayerWrapper records after a successful setDataSource call.
 */
public enum SourceType {
	
	NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI

}
