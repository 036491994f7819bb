package com.peltevio.crossfit.parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SAX handler for the parsers. Subclasses fill the result through setInstance while parsing,
 * and parse returns whatever was set, or null if nothing was.
 */
public abstract class AbstractParse<T> extends DefaultHandler implements InterfaceParse<T>{
	
	private T instance;
	private InputStream is;
	
	public T getInstance(){
		return instance;
	}
	public void setInstance(T instance){
		this.instance = instance;
	}
	
	/**
	 * Stores no stream, so parse() on this instance returns null without parsing; pass the data to
	 * parse(byte[]) instead.
	 */
	public AbstractParse(String url){
	}
	
	public AbstractParse(InputStream is){
		this.is = is;
	}
	
	/**
	 * @category 当前解析数据的输入流
	 * @return 输入流
	 */
	public InputStream getInputStream(){
		return is;
	}
	
	public AbstractParse(byte[] xml){
		is = new ByteArrayInputStream(xml);
	}

	/**
	 * Makes the parser namespace-aware, so localName holds the element name on every platform, and
	 * keeps it from resolving external entities where the platform supports it.
	 */
	private static void disableExternalEntities(SAXParserFactory factory) {
		factory.setNamespaceAware(true);
		// Both features share one try, so if the first is rejected the second is not attempted.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException | SAXException e) {
			// feature not supported by this parser; parse with its defaults
		}
	}

	@Override
	public final T parse() throws ParserConfigurationException, SAXException, IOException {
		// No stream here after the String constructor (or a null stream), unless parse(byte[]) ran.
		if (getInputStream() == null)
			return null;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		disableExternalEntities(factory);
		SAXParser parser = factory.newSAXParser();
		parser.parse(getInputStream(), this);
		getInputStream().close();
		
		return getInstance();
	}
	/**
	 * Replaces the current stream with one over xml. A null array throws NullPointerException from
	 * ByteArrayInputStream.
	 */
	@Override
	public final T parse(byte[] xml) throws ParserConfigurationException, SAXException, IOException {
		is = new ByteArrayInputStream(xml);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		disableExternalEntities(factory);
		SAXParser parser = factory.newSAXParser();
		parser.parse(getInputStream(), this);
		is.close();
		return getInstance();
	}

}
