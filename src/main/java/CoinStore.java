import javax.microedition.rms.RecordStore;

/**
 * Keeps the player's coins in the first record of an RMS record store.
 */
public final class CoinStore {
	private RecordStore store = null;

	public CoinStore () {
		try {
			store = RecordStore.openRecordStore("coins", true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Gives the saved count, or 0 before anything is saved.
	 */
	public final int load() {
		try {
			if (store.getNumRecords() > 0) {
				return Integer.parseInt(new String(store.getRecord(1)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	public final void save(int coins) {
		byte[] data = String.valueOf(coins).getBytes();
		try {
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void close() {
		try {
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
