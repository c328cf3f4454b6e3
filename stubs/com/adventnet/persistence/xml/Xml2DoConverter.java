/*
 * Stand-in for the persistence framework's XML data file reader (outside code, not served by any
 * registry): each child element of the root is a row of the table the element names, its attributes
 * the columns, e.g. <Module MODULENAME="orders"/>.
 */
package com.adventnet.persistence.xml;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public final class Xml2DoConverter
{
	private Xml2DoConverter()
	{
	}

	public static DataObject transform(String path) throws SAXException, IOException
	{
		Element root;
		try
		{
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
		}
		catch (ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
		WritableDataObject dataObject = new WritableDataObject();
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				Row row = new Row(node.getNodeName());
				NamedNodeMap attributes = node.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++)
				{
					row.set(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
				}
				dataObject.addRow(row);
			}
		}
		return dataObject;
	}
}
