/*
 * Keeps a user-space XML configuration of codes, each a code element whose key attribute holds a
 * lowercased key and whose text holds its value. Lookups, changes and removals lowercase the given
 * key, embed it in XPath through xpathLiteral, and turn UnknownNodeException into
 * UnknownCodeException carrying the lowercased key. Listing reads all keys, resolves each through
 * getCode and sorts by flags set on Code just before sorting.
 */
package ch.fst.codes;

import ch.fst.codes.exceptions.DuplicateCodeException;
import ch.fst.codes.exceptions.UnknownCodeException;
import ch.fst.hector.config.Config;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.UnknownNodeException;
import ch.fst.hector.resource.ResourcesManager;

import java.util.Collections;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * The CodeSet extends the Config class to provide means to manipulate an
 * existing codeset.
 * 
 */
public class CodesSet extends Config {

	static Logger logger = Logger.getLogger(CodesSet.class);

	public CodesSet() throws ConfigLoadingException {
		super(true);
	}	
		
	protected int getConfigSpace() {
		return ResourcesManager.USER_SPACE;
	}
	

	protected String getConfigDirectory() {
		return "";
	}
	
	protected String getConfigName() {
		return "codes";
	}	
	
	/**
	 * Forms the first step of the absolute paths in hasCode and removeCode, so it has to match the
	 * document's root element for those paths to find anything.
	 */
	public String getRootItemName() {
		return "codes";
	}
	
	/**
	 * Builds an XPath 1.0 string literal for the given value, so that quotes
	 * in a key cannot alter the expression.
	 */
	private static String xpathLiteral(String value) {
		if (value.indexOf('\'') < 0) {
			return "'" + value + "'";
		}
		if (value.indexOf('"') < 0) {
			return "\"" + value + "\"";
		}
		// With a'b"c this yields concat('a', "'", 'b"c'), splitting at each single quote and
		// quoting that quote with double quotes.
		return "concat('" + value.replace("'", "', \"'\", '") + "')";
	}
	
	public boolean hasCode(String code) {
		return hasValue( "/" + getRootItemName() + "/code[@key = " + xpathLiteral(code.toLowerCase()) + "]");
	}
	
	public String getCode(String code) throws UnknownCodeException {
		try {
			return getValue(getRootNode(), "code[@key = " + xpathLiteral(code.toLowerCase()) + "]");
		} catch(UnknownNodeException une) {
			throw new UnknownCodeException(code.toLowerCase(), une);
		}
	}
	
	public LinkedList<Code> getCodesList(boolean sortByCode, boolean sortAsc) {
		String[] codeKeys = getValuesList(getRootNode(), "code/@key");
		LinkedList<Code> codesList = new LinkedList<Code>();
		for(int i = 0; i < codeKeys.length; i++) {
			try {
				// A key stored with capitals fails here, since getCode lowercases it before the
				// lookup, and is only logged and left out of the list.
				codesList.add(new Code(codeKeys[i], getCode(codeKeys[i])));
			} catch (UnknownCodeException uce) {
				if (logger.isDebugEnabled()) logger.debug(uce);
			}
		}
		//the sort order depends on properties
		Code.COMPARE_CODE = sortByCode;
		// These are static fields, so the chosen order stays set on Code after this call until
		// something assigns them again.
		Code.COMPARE_ASC = sortAsc;
		Collections.sort(codesList);
		return codesList;
	}
	
	public void setCode(String code, String text) throws UnknownCodeException {
		try {
			setText(getRootNode(), "code[@key = " + xpathLiteral(code.toLowerCase()) + "]", text);
		} catch(UnknownNodeException une) {
			throw new UnknownCodeException(code.toLowerCase(), une);
		}
	}
	
	public void addCode(String code, String text) throws DuplicateCodeException {
		// hasCode also lowercases, so adding "ABC" when "abc" exists throws, with the exception
		// message holding the key as given.
		if(hasCode(code)) {
			throw new DuplicateCodeException(code);
		} else {
			Element newCodeElement = addItem(getRootNode(), "code", "key", code.toLowerCase());
			setNodeText(newCodeElement, text);
		}
	}
	
	public void removeCode(String code) throws UnknownCodeException {
		try {
			removeItem("/" + getRootItemName() + "/code[@key = " + xpathLiteral(code.toLowerCase()) + "]");
		} catch(UnknownNodeException une) {
			throw new UnknownCodeException(code.toLowerCase(), une);
		}
	}
}
