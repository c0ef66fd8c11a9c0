import javax.microedition.rms.RecordStore;

/**
 * Keeps one text in the first record of a record store.
 */
public class BookmarkStore {
	String storeName;

	public BookmarkStore(String storeName) {
		this.storeName = storeName;
	}

	/**
	 * Returns the saved text, or "" when nothing is saved or the store cannot be read.
	 */
	public String load() {
		String text = "";
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() > 0) {
				// An empty record reads as null.
				byte[] data = store.getRecord(1);
				if (data != null)
					text = new String(data, "UTF-8");
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
		return text;
	}

	public void save(String text) {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			byte[] data = text.getBytes("UTF-8");
			if (store.getNumRecords() > 0)
				store.setRecord(1, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
