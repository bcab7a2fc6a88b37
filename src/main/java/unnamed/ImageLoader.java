package unnamed;

import SeldaRia.JAmain;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * loads images from a blob resource, falling back to single image resources
 */
public abstract class ImageLoader
{

	/** the class whose resources are loaded */
	public static Class resourceClass = null;

	/** stores already loaded images here by filename to increase performance */
	public static Hashtable imageCache;

	/** holds the name of the current blob entry */
	public static StringBuffer nameBuffer = new StringBuffer();

	/** set when the reading position reaches the end of the blob */
	public static boolean endOfData = false;
	public static byte[] blob = null;
	public static int blobLength = 0;
	public static int readPos = 0;
	public static boolean loadFailed = false;


	/**
	 * sets resource class reference for image loader to work properly.
	 * @param c class used to load resources
	 */
	public static void init(Class c)
	{
		resourceClass = c;
	}

	/**
	 * loads given filename into memory and returns that as image object.
	 * thrown exceptions are catched inside, so it won't throw on failure.
	 *
	 * @param filename - name of image to load specified image
	 * @return loaded image, or null
	 */
	public static final Image loadImage(String filename)
	{
		return loadImage(filename, JAmain.cacheit);
	}

	public static final Image loadImage(String filename, boolean cached)
	{
		Image image = null;

		if (imageCache == null)
		{
			imageCache = new Hashtable();
		}

		try
		{
			// Cache keys are full resource names, the same form findImage stores.
			if (imageCache.containsKey(filename))
			{
				image = (Image) imageCache.get(filename);
			}
			else
			{
				image = findImage(filename, cached,false);

			}
		}
		catch (Exception e)
		{
			
		}

		return image;
	}

	/** resource sizes stored with saveSize, by filename */
	public static Hashtable sizes = new Hashtable();

	/**
	 * stores the size of a resource, so it is known without reading the resource again
	 */
	public static void saveSize(String filename, int size)
	{
		sizes.put(filename, new Integer(size));
	}

	/**
	 * returns resource size of given filename
	 *
	 * @param filename  from resource
	 */
	public static int fileLength(String filename)
	{
		int size = 0;

		try
		{
			InputStream is = resourceClass.getResourceAsStream(filename);

			// Counts bytes by reading the whole stream; a missing resource gives 0.
			while (is.read() != -1)
			{
				size++;
			}

			is.close();
		}
		catch (Exception e)
		{
		}

		return size;
	}

	public static void loadBlob(String resourceName, int length)
	{
		int j, loadOffset;

		blob = null;
		JAmain.Systemgc();
		blobLength = length;
		readPos = 0;
		loadOffset = 0;
		InputStream is = null;

		try
		{
			blob = new byte[blobLength];
			is = resourceClass.getResourceAsStream(resourceName);

			// A read may return fewer bytes than asked, so the loop runs until the buffer is full
			// or the stream ends.
			while ((j = is.read(blob, loadOffset, blobLength - loadOffset)) != -1)
			{
				loadOffset += j;

				if (loadOffset >= blobLength)
				{
					break;
				}
			}

			is.close();
		}
		catch (Throwable e)
		{
			// retry once after freeing memory
			if (!loadFailed)
			{
				// loadFailed stays set, so only the first failure gets a retry.
				loadFailed = true;
				blob = null;
				JAmain.Systemgc();
				loadBlob(resourceName, length);
			}
		}

		JAmain.Systemgc();
	}

	public static void rewind()
	{
		readPos = 0;
		endOfData = false;
	}

	public static void skip(int bytes)
	{
		// Reaching or passing the end sets endOfData and leaves readPos where it was.
		if (readPos + bytes >= blobLength)
		{
			endOfData = true;

			return;
		}

		readPos += bytes;
	}

	/**
	* return image with given name
	* find image from blob.
	*
	* @param resourceName name of image to load specified image
	* @param cached whether the found image is put into the cache
	* @param first when set, every image of the blob is cached and null is returned
	* @return loaded image, or null
	*/
	public static Image findImage(String resourceName, boolean cached,boolean first)
	{
		Image image = null;

		if (imageCache == null)
		{
			imageCache = new Hashtable();
		}

		int offset = 0;
		int nlen = 0;
		int iBufLen = 0;

		try
		{
			rewind();

			// Each entry is a 4-byte little-endian name length, a 4-byte little-endian data
			// length, the name bytes, then the image bytes.
			while (!endOfData)
			{
				// read 4-byte little-endian name length and 4-byte little-endian image data length
				nlen = Storage.readInt(blob, readPos + offset);
				// offset lets both header ints be read before readPos moves past them.
				offset += 4;
				iBufLen = Storage.readInt(blob, readPos + offset);
				offset += 4;

				int i = 0;
				skip(offset);
				offset = 0;
				// read & convert string
				nameBuffer.setLength(0);

				while (i < nlen)
				{
					nameBuffer.append((char) blob[readPos + i]);
					i++;
				}

				skip(nlen);
				// Blob names are matched and cached under the "/SeldaRia/gfx/128H/" prefix, so
				// callers must pass the full path.
				String key=JAmain.GFX+nameBuffer.toString();
				// if it is the image then convert from bin to Image and return it back
				if ( key.compareTo(resourceName) == 0 || first )
				{
					// create image from the blob data
					image = Image.createImage(blob, readPos, iBufLen);

					if (cached || first)
					{
						imageCache.put(key, image);
					}
					// With first set, the walk goes on so every entry gets cached.
					if (!first) return image;
				}

				skip(iBufLen);
			}
		}
		catch (Throwable e)
		{
		}
			
		
		// The preload pass never falls back to single resources.
		if ( first ) return null;
		try
		{
			// if something went wrong try to find it from resource directly
			image = Image.createImage(resourceName);
		}
		catch (Throwable e)
		{
			image = null;
		}

		return image;
	}
}
