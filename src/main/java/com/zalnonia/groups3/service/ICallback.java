/*
 * Declares three calls, for completion, a download update and a list update, and each may throw
 * RemoteException; Stub is a Binder that returns itself from asBinder, so subclasses only
 * implement the three calls.
 */
package com.zalnonia.groups3.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What MusicPlayerService tells the bound player screens.
 */
public interface ICallback extends IInterface {

	public void onCompletion() throws RemoteException;

	public void onUpdateDownload() throws RemoteException;

	public void onUpdateList(int listid) throws RemoteException;

	public static abstract class Stub extends Binder implements ICallback {
		public IBinder asBinder() {
			return this;
		}
	}
}
