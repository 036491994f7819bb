package com.peltevio.crossfit.parser;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public interface InterfaceParse<T> {
	/**
	 * 开始解析数据
	 * @category 返回解析后的数据对象
	 * @return 解析后的数据对象
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	T parse() throws ParserConfigurationException, SAXException, IOException;
	/**
	 * Parses the given bytes rather than any stream set at construction.
	 */
	T parse(byte[] xml) throws ParserConfigurationException, SAXException, IOException;
}
