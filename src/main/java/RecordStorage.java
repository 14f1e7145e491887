/*
 * Saves and loads single byte-array records in one named RMS record store, opening and closing the
 * store on every call. Store errors are caught: saveRecord reports them as false and loadRecord as
 * null.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {
	private RecordStore store;
	private String storeName;

	public RecordStorage(String name) {
		this.storeName = name;
	}

	public final boolean saveRecord(int recordId, byte[] value) {
		boolean isSuccess = false;

		try {
			this.store = RecordStore.openRecordStore(this.storeName, true);
		} catch (RecordStoreException e) {
		}

		if (this.store == null) {
			return false;
		}

		try {
			// addRecord appends with the store's next id, so records must be saved in order 1, 2,
			// …; e.g. on an empty store, saveRecord(1, v) adds record 1.
			if (this.store.getNumRecords() < recordId) {
				this.store.addRecord(value, 0, value.length);
			} else {
				this.store.setRecord(recordId, value, 0, value.length);
			}

			isSuccess = true;
		} catch (RecordStoreException e) {
		}

		try {
			if (this.store != null) {
				this.store.closeRecordStore();
			}
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}

		return isSuccess;
	}

	public final byte[] loadRecord(int recordId) {
		byte[] buffer = null;
		boolean isSuccess = false;

		try {
			// false: a missing store is not created here.
			this.store = RecordStore.openRecordStore(this.storeName, false);
		} catch (RecordStoreException e) {
		}

		if (this.store == null) {
			return null;
		}

		try {
			// Record ids start at 1, and an id outside 1..getNumRecords() returns null.
			for (int i = 1; i <= this.store.getNumRecords(); i++) {
				if (i == recordId) {
					buffer = this.store.getRecord(i);
					isSuccess = true;
				}
			}
		} catch (RecordStoreException e) {
		}

		try {
			if (this.store != null) {
				this.store.closeRecordStore();
			}
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}

		return isSuccess ? buffer : null;
	}
}
