/*
 * Message handler that holds its owner only through a weak reference, so queued messages do not
 * keep the owner alive; once the owner is collected or clear() is called, every incoming message
 * is dropped.
 */
package com.welvivik.driverapp.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SafeHandler<T> extends Handler {

	private WeakReference<T> innerObject; 

	public SafeHandler(T object) {
		super();
		this.innerObject = new WeakReference<>(object);
	}

	public SafeHandler(T object, Looper looper) {
		super(looper);
		this.innerObject = new WeakReference<>(object);
	}

	@Override
	public void handleMessage(Message msg) {
		if (getInnerObject() == null) {
			return;
		}
		super.handleMessage(msg);
	}

	/**
	 * Returns null after clear() or after the owner is collected, so subclasses must check the
	 * result before using it.
	 */
	protected T getInnerObject () {
		return this.innerObject == null ? null : innerObject.get();
	}

	public void clear() {
		if (this.innerObject != null) {
			this.innerObject.clear();
		}
	}

}
