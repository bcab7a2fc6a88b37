package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Holds one shared RecordStore. failed is set when open or close throws; after that, write
 * and read do nothing.
 */
public abstract class Storage
{
	public static RecordStore store;
	public static boolean failed=false;

	
	public static void open(String storeName)
	{
		try
		{
			store = RecordStore.openRecordStore(storeName, true);
		}
		catch (Throwable e)
		{
			failed=true;
		}
	}

	public static void close()
	{
		try
		{
			// close datastore
			store.closeRecordStore();
		}
		catch (Throwable e)
		{
			failed=true;
		}
	}

	public static void write(String svalue)
	{
		if (failed) return;
		byte[] record = svalue.getBytes();		
		// store datastore
		try
		{
			// Record IDs start at 1, so the next ID minus one is the last issued ID; 0 means
			// nothing has been stored yet.
			int r = store.getNextRecordID() - 1;

			if (r > 0)
			{
				store.setRecord(r, record, 0, record.length);
			}
			else
			{
				// no record yet: add the first one
				store.addRecord(record, 0, record.length);
			}

		}
		catch (Throwable e)
		{
		}
	}

	
	public static String read()
	{
		if (failed) return null;
		byte[] record = null;

		try
		{
			int r = store.getNextRecordID();

			if (r - 1 > 0)
			{
				record = store.getRecord(r - 1);
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		if (record != null)
		{
			return new String(record);
		}
		else
			{
				return null;
			}
	}

	/** reads a little-endian int from data at offset */
	static public int readInt(byte[] data, int offset)
	{
		// Example: bytes 10 00 00 00 give 16.
		int r = 0;

		r += toUnsigned(data[offset++]);
		r += toUnsigned(data[offset++]) << 8;
		r += toUnsigned(data[offset++]) << 16;
		r += toUnsigned(data[offset]) << 24;

		return r;
	}

	public static int toUnsigned(byte b)
	{
		// Maps the signed byte range onto 0..255: -1 becomes 255.
		int r = b;

		if (b < 0)
		{
			r += 256;
		}

		return r;
	}

	/**
	 * calculates integer square root bit by bit
	 * @param x number to calculate square root of
	 * @return square root of x
	 */
	public static int sqrt(int x)
	{
		// Starting at bit 15 covers every non-negative int, whose root is below 46341. x of 0 or
		// less gives 0, and sqrt(10) is 3.
		int i = 0x8000;
		int result = 0;

		while (i > 0)
		{
			if (x > 0)
			{
				int z = (result << 1) + i;

				if (z * i <= x)
				{
					result |= i;
					x -= z * i;
				}
			}

			i >>= 1;
		}

		return result;
	}
}
