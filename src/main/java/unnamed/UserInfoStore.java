/*
 * Keeps string settings in a map backed by one encrypted record named userinfo. The single
 * instance loads and decrypts the record when first requested, put updates the map and rewrites
 * the whole record, and get reads the map. Each entry is stored as <name>value</name>, in the
 * order the names were first added.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class UserInfoStore
{
	// 密钥占位符
	private static final byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0};
	private static final Hashtable values = new Hashtable();
	/**
	 * Key order for save; load and put append names in first-seen order.
	 */
	private static Vector keys = new Vector();
	private static DesCipher des = new DesCipher(key);
	private static UserInfoStore instance = null;
	
	public static synchronized UserInfoStore getInstance()
    {
        if (instance == null)
        {
        	instance = new UserInfoStore();
        }
        return instance;
    }

    private UserInfoStore()
    {
        load();
	}

    // 读取并解密记录，解析 <key>value</key> 形式的条目
    private static void load()
	{
		byte[] buf = null;
		try
		{
			if ((buf = PacketStream.loadFromRecords("userinfo")) != null)
			{
				// Decrypts in place, the reverse of the crypt call in save.
				des.crypt(buf, 0, buf.length, false);
				String name = null;
				String value = null;
				int start = 0;
				boolean inTag = false;
				for (int i = 0; i < buf.length; i++)
				{
					switch (buf[i])
					{
					case '<':
						// "</" closes the current value: in "<u>ab</u>" the name u is taken at the
						// first '>', the value starts at index 3 and ends before index 5, giving
						// "ab"; a closing tag's own '>' is ignored because inTag is then false.
						if ((i + 1 < buf.length) && buf[i + 1] == '/')
						{
							inTag = false;
							value = new String(buf, start, i - start);
							values.put(name, value);
						}
						else
						{
							inTag = true;
							start = i + 1;
						}
						break;
					case '>':
						if (inTag)
						{
							name = new String(buf, start, i - start);
							keys.addElement(name);
							start = (i + 1);
						}
					default:
						break;
					}
				}
			}
			// A missing record or a read or parse error leaves the store empty.
			return;
		}
		catch (Exception x)
		{
			return;
		}
	}

	private static void save()
	{
		StringBuffer s = new StringBuffer();
		int size = keys.size();
		for (int i = 0; i < size; i++)
		{
			String key = keys.elementAt(i).toString();
			s.append('<').append(key).append('>');
			// Entries are written in key order, in the same layout load parses.
			s.append(values.get(key)).append('<').append('/').append(key).append('>');
		}
		byte[] buf = s.toString().getBytes();
		des.crypt(buf, 0, buf.length, true);
		try
		{
			PacketStream.saveToRecords("userinfo", buf, 0, buf.length);
			return;
		}
		catch (Exception x)
		{
			return;
		}
	}

	public static String get(String key)
	{
		Object o = values.get(key);
		// Absent keys yield an empty string, never null.
		if (o == null)
			return "";
		return o.toString();
	}

	public final void put(String key, String val)
	{
		values.put(key, val);
		int size = keys.size();
		boolean found = false;
		for (int i = 0; i < size; i++)
		{
			if (keys.elementAt(i).toString().equals(key))
			{
				// An existing key keeps its position, so the saved order stays stable.
				keys.setElementAt(key, i);
				found = true;
				break;
			}
		}
		if (!found)
			keys.addElement(key);
		// Every put rewrites the whole record; errors while saving are ignored.
		save();
	}
}
