/*
 * Tokenizes a response header into directives and keeps the value of the rspauth directive.
 */
package unnamed;

import java.util.Iterator;

class DigestResponseParser {
    private String rspAuth = null;

    DigestResponseParser(byte[] rspHeader)
    {
        DirectiveTokenizer tokenizer = new DirectiveTokenizer(rspHeader);
        // A tokenizing error or a missing rspauth directive is swallowed here, and getRspAuth then
        // returns null.
        try {
            tokenizer.tokenize();
            parseResponse(tokenizer);
        } catch (AuthProtocolException ape) { }
    }

    public String getRspAuth()
    {
        return rspAuth;
    }

    void parseResponse(DirectiveTokenizer rsp)
            throws AuthProtocolException
            {
                Iterator iter = rsp.getDirectives();
                // When rspauth appears more than once, the last value wins.
                while (iter.hasNext()) {
                    LabeledNumber ln = (LabeledNumber)iter.next();
                    if (ln.getType().equals("rspauth")) {
                        rspAuth = ln.getNumber();
                    }
                }
                if (rspAuth == null)
                    throw new AuthProtocolException("Missing response-auth directive.");
            }
}
