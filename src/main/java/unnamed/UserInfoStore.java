package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class UserInfoStore
{
	// 密钥占位符
	private static final byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0};
	private static final Hashtable ht = new Hashtable();
	private static Vector v = new Vector();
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
				des.crypt(buf, 0, buf.length, false);
				String s = null;
				String b = null;
				int temp = 0;
				boolean bp = false;
				for (int i = 0; i < buf.length; i++)
				{
					switch (buf[i])
					{
					case '<':
						if ((i + 1 < buf.length) && buf[i + 1] == '/')
						{
							bp = false;
							b = new String(buf, temp, i - temp);
							ht.put(s, b);
						}
						else
						{
							bp = true;
							temp = i + 1;
						}
						break;
					case '>':
						if (bp)
						{
							s = new String(buf, temp, i - temp);
							v.addElement(s);
							temp = (i + 1);
						}
					default:
						break;
					}
				}
			}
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
		int size = v.size();
		for (int i = 0; i < size; i++)
		{
			String key = v.elementAt(i).toString();
			s.append('<').append(key).append('>');
			s.append(ht.get(key)).append('<').append('/').append(key).append('>');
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
		Object o = ht.get(key);
		if (o == null)
			return "";
		return o.toString();
	}

	public final void put(String key, String val)
	{
		ht.put(key, val);
		int size = v.size();
		boolean found = false;
		for (int i = 0; i < size; i++)
		{
			if (v.elementAt(i).toString().equals(key))
			{
				v.setElementAt(key, i);
				found = true;
				break;
			}
		}
		if (!found)
			v.addElement(key);
		save();
	}
}
