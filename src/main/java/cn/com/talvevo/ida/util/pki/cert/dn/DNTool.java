/*
 * Parses distinguished-name strings with X509Name and renders them back as text, optionally with a
 * caller-supplied OID-to-name table in place of the default attribute names. The parsed name lives
 * in the x509 field. The DN constructor, DNConvert, dnSort and convertSun set it. getDNInfo,
 * tostring and both equals methods read it, so they return null or false until one of those has
 * run. dnCheck and equals(String) parse their argument without storing it.
 */
package cn.com.talvevo.ida.util.pki.cert.dn;

import cn.com.talvevo.ida.util.pki.asn1.DEROutputStream;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Name;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

/**
 * DN 转换工具 <br>
 * 
 * 基于 X509Name 对 DN 进行解析、校验与格式转换。
 * 
 */
public class DNTool
{
    // DN转换的类
    private X509Name x509 = null;

    // DN 转换规则
    private HashMap dnrules = null;

    /**
     * 获取DN类的实例化对象
     * 
     * @param dn
     *            DN名称
     */
    public DNTool(String dn)
    {
        // The DN is trimmed before parsing; a null dn throws NullPointerException, and an
        // exception from X509Name escapes the constructor.
        dn = dn.trim();
        x509 = new X509Name(dn);
    }

    /**
     * 获取DN类的实例化对象
     */
    public DNTool()
    {
    }

    /**
     * 规则设置
     * 
     * @param rules
     */
    public void setRules(Map rules)
    {
      
        // The map must be a HashMap or the cast throws; null clears the rules. Keys are OIDs and
        // values are display names, as dnString merges them over X509Name.DefaultSymbols.
        dnrules = (HashMap) rules;
        
    }

    /**
     * 检查DN名称
     * 
     * @param dn
     * @return
     * @throws Exception
     */
    public boolean dnCheck(String dn) throws Exception
    {
        // Valid means X509Name accepts the trimmed string; the parsed result is dropped and the
        // stored DN is untouched. Any Exception, including one from a null dn, yields false.
        X509Name x = null;
        boolean flag = true;
        try
        {
            dn = dn.trim();
            x = new X509Name(dn);
        }
        catch (Exception e)
        {
            flag = false;
        }
        return flag;
    }

    /**
     * 获取单个对象值
     * 
     * @param name
     * 
     * @return
     */
    public List getDNInfo(String name)
    {
        if (x509 == null)
            return null;
        
        
        List list = new ArrayList();
        Vector values = x509.getValues();
        Vector oids = x509.getOIDs();
        // The name is matched case-insensitively through X509Name.DefaultLookUp, so "CN" and "cn"
        // give the same OID; a name missing from that table returns null rather than an empty
        // list.
        Object oid = X509Name.DefaultLookUp.get(name.toLowerCase());

        if (oid == null)
            return null;
        // The OID and value vectors are parallel, and every match is kept in DN order, so a DN
        // with two OU parts returns both values.
        for (int i = 0; i != oids.size(); i++)
        {
            if (oid.equals(oids.get(i)))
            {
                list.add(values.elementAt(i));
            }
        }

        return list;
    }

    /**
     * @param dn
     * @return
     * @throws Exception
     */
    public String dnSort(String dn) throws Exception
    {

        return DNConvert(dn);

    }

    /**
     * 转换DN名称
     * @param dn
     * @return String
     * @throws Exception
     */
    public String DNConvert(String dn) throws Exception
    {
        X509Name x = null;
        dn = dn.trim();
        x = new X509Name(dn);
        // The new name replaces the stored one for later tostring, getDNInfo and equals calls; if
        // parsing throws, the previous DN stays.
        this.x509 = x;
        return dnString(x).trim();
    }

    /**
     * 判断DN类实例对象是否相等
     */
    public boolean equals(Object str)
    {
        if (this == str)
            return true;
        if (!(str instanceof DNTool))
            return false;
        // Compares rendered strings. The other tool's DN, rendered with its rules, is reparsed and
        // rendered with this tool's rules; if the other holds no DN, the overload below prints an
        // exception and returns false.
        return this.equals(((DNTool) str).tostring());
    }

    /**
     * 判断DN名称是否相等
     */
    public boolean equals(String dn)
    {
        String convertdn = null;
        String thisdn = tostring();
        try
        {
            // A conversion failure is printed and reported as false rather than thrown. Converted
            // as DNConvert does, but the stored DN stays.
            convertdn = dnString(new X509Name(dn.trim())).trim();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return convertdn != null && convertdn.equals(thisdn);
    }

    /**
     * 输出转换结果
     */
    public String tostring()
    {
        if (this.x509 == null) return null;
        return dnString(this.x509).trim();

    }

    /**
     * 按规则输出：规则为 OID 到名称的对应，覆盖 X509Name 的默认名称
     */
    private String dnString(X509Name x)
    {
        if (dnrules == null)
            return x.toString();
        // Copying the defaults into a new Hashtable keeps X509Name.DefaultSymbols unchanged; a
        // rule wins where both name the same OID.
        Hashtable symbols = new Hashtable(X509Name.DefaultSymbols);
        symbols.putAll(dnrules);
        return x.toString(X509Name.DefaultReverse, symbols);
    }

    /**
     * DN名称 到 sun 使用的 convert
     */
    public String convertSun(String dn) throws Exception
    {
        X509Name x509o = null;
        dn = dn.trim();
        x509o = new X509Name(dn);
        this.x509 = x509o;
        // DER-encodes the name and lets X500Principal render it in the JDK's own string form,
        // ignoring setRules; like DNConvert it also replaces the stored DN.
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DEROutputStream aOut = new DEROutputStream(bOut);
        aOut.writeObject(x509o.getDERObject());
        byte[] encoding = bOut.toByteArray();
        aOut.close();
        X500Principal subject = new X500Principal(encoding);
        return subject.toString().trim();
    }
}
