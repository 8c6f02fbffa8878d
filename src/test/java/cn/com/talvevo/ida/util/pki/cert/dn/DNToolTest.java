/*
 * Runs DNTool on one distinguished name: normalising its spacing, reading attribute values,
 * checking attribute names, converting order and labels, and comparing tools.
 */
package cn.com.talvevo.ida.util.pki.cert.dn;

import cn.com.talvevo.ida.util.pki.asn1.x509.X509Name;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DNToolTest {

    @Test
    public void checksReadsAndConvertsDN() throws Exception {
        // Spaces around each attribute and around the whole string are dropped, while the space
        // inside Zhang San stays.
        DNTool tool = new DNTool(" CN=Zhang San, OU=Dev,OU=Ops,  O=Talvevo , C=CN ");
        assertEquals("CN=Zhang San,OU=Dev,OU=Ops,O=Talvevo,C=CN", tool.tostring());
        // A repeated attribute gives all its values in the order written, and the attribute name
        // matches regardless of case, as cn shows.
        assertEquals(Arrays.asList("Dev", "Ops"), tool.getDNInfo("OU"));
        assertEquals(Collections.singletonList("Zhang San"), tool.getDNInfo("cn"));
        // An attribute the tool knows but the DN lacks gives an empty list. An unknown one gives
        // null.
        assertEquals(Collections.emptyList(), tool.getDNInfo("L"));
        assertNull(tool.getDNInfo("nosuch"));

        assertTrue(tool.dnCheck("CN=a,O=b"));
        // dnCheck returns false for an unknown attribute name and for null input rather than
        // throwing.
        assertFalse(tool.dnCheck("XX=a,O=b"));
        assertFalse(tool.dnCheck(null));

        // the JDK's form lists the attributes the other way round
        assertEquals("C=CN, O=Talvevo, OU=Ops, OU=Dev, CN=Zhang San", tool.convertSun("CN=Zhang San,OU=Dev,OU=Ops,O=Talvevo,C=CN"));
        assertEquals("CN=a,O=b", tool.DNConvert("CN=a, O=b"));

        // Spacing does not affect equality.
        assertTrue(new DNTool("CN=a, O=b").equals(new DNTool("CN=a,O=b")));
        assertFalse(new DNTool("CN=a,O=b").equals(new DNTool("CN=c,O=b")));
        assertFalse(new DNTool("CN=a,O=b").equals("CN=c,O=b"));
        DNTool compared = new DNTool("CN=a,O=b");
        // Comparing does not change the tool's stored DN.
        assertFalse(compared.equals("CN=c,O=b"));
        assertEquals("CN=a,O=b", compared.tostring());

        HashMap rules = new HashMap();
        rules.put(X509Name.E, "EMAIL");
        // Rules map an attribute to the label written on output, here E to EMAIL.
        tool.setRules(rules);
        assertEquals("CN=a,EMAIL=a@b.cn", tool.DNConvert("CN=a,E=a@b.cn"));
    }
}
