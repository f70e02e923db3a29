package com.bridevan.orion.framework.storage;

/**
 * Сбой при чтении данных игрока из {@link StorageBackend}.
 */
public class StorageLoadException extends RuntimeException {

	/**
	 * StorageManager catches this like any other exception and reports FAILED.
	 */
	public StorageLoadException(String message, Throwable cause) {
		super(message, cause);
	}
}
