/*
 * Feeds address text straight to AppConfig.loadAddress and checks the parameters it keeps, plus
 * the server count and offset it hands to NetworkConnection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The address list as AppConfig.loadAddress reads it: key=value lines ending CRLF, # comments, keys in any case. */
public class AddressTest {
	@Test
	public void linesBecomeParametersAndTheCountAndFirstServerAreTaken() throws Exception {
		AppConfig.addressParams.clear();
		// AddCount sets selectLimit to 2 and connectFirst sets selectOffset to 1. The # line is
		// skipped, and mixed-case keys are stored in lower case.
		String text = "AddCount=2\r\n#tcpaddr9=10.0.0.1\r\nconnectFirst=1\r\nTcpAddr1=127.0.0.1\r\ntcpport1=9538\r\n";
		AppConfig.loadAddress(text.getBytes("UTF-8"));
		assertEquals("127.0.0.1", AppConfig.addressParams.get("tcpaddr1"));
		assertEquals("9538", AppConfig.addressParams.get("tcpport1"));
		assertNull(AppConfig.addressParams.get("#tcpaddr9"));
		assertEquals(2, NetworkConnection.selectLimit);
		assertEquals(1, NetworkConnection.selectOffset);

		byte[] obfuscated = "addcount=1\r\n".getBytes("UTF-8");
		for (int i = 0; i < obfuscated.length; i += 2) {
			// Even bytes are XORed with 0x24 before xorEvenBytes is applied; a selectLimit of 1
			// shows the text was still read.
			obfuscated[i] ^= 0x24;
		}
		AppConfig.loadAddress(FixedPoint.xorEvenBytes(obfuscated));
		assertEquals(1, NetworkConnection.selectLimit);
	}
}
