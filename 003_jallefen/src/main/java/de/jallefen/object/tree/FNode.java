package de.jallefen.object.tree;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * FNode
 * 
 * A node of a settings tree: a name, properties and child nodes. In XML a node is an element, its
 * properties are the element's attributes and its children the child elements.
 */
public class FNode
{
	private final String				mName;
	private final Map<String, String>	mProperties	= new LinkedHashMap<>();
	private final List<FNode>			mChildren	= new ArrayList<>();

	/**
	 * @param pName the node's name
	 */
	public FNode(String pName)
	{
		mName = pName;
	}

	/**
	 * @return the node's name
	 */
	public String getName()
	{
		return mName;
	}

	/**
	 * Gets the node at the path below this node, creating the missing nodes.
	 * 
	 * @param pPath the names of the nodes
	 * @return the node at the path
	 */
	public FNode node(String... pPath)
	{
		FNode tNode = this;
		for (String tName : pPath)
		{
			FNode tChild = tNode.child(tName);
			if (tChild == null)
			{
				tChild = new FNode(tName);
				tNode.addNode(tChild);
			}
			tNode = tChild;
		}
		return tNode;
	}

	/**
	 * Gets a property: the last name is the key, the names before it are the path of nodes.
	 * 
	 * @param pPath the node names and the key
	 * @return the property's value, or "" if it is not set
	 */
	public String property(String... pPath)
	{
		FNode tNode = this;
		for (int i = 0; (tNode != null) && (i < pPath.length - 1); i++)
		{
			tNode = tNode.child(pPath[i]);
		}
		String tValue = tNode == null ? null : tNode.mProperties.get(pPath[pPath.length - 1]);
		return tValue == null ? "" : tValue;
	}

	/**
	 * Sets a property of this node.
	 */
	public void putProperty(String pKey, String pValue)
	{
		mProperties.put(pKey, pValue);
	}

	/**
	 * Removes a property of this node.
	 */
	public void removeProperty(String pKey)
	{
		mProperties.remove(pKey);
	}

	/**
	 * @return the child nodes
	 */
	public List<FNode> getNodes()
	{
		return mChildren;
	}

	/**
	 * Adds a child node.
	 */
	public void addNode(FNode pNode)
	{
		mChildren.add(pNode);
	}

	private FNode child(String pName)
	{
		for (FNode tChild : mChildren)
		{
			if (tChild.mName.equals(pName))
			{
				return tChild;
			}
		}
		return null;
	}

	/**
	 * Reads a tree from an XML file.
	 * 
	 * @param pFile the file to read
	 * @return the root node
	 * @throws Exception if the file can't be read
	 */
	public static FNode read(File pFile) throws Exception
	{
		return fromElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pFile)
						.getDocumentElement());
	}

	private static FNode fromElement(Element pElement)
	{
		FNode tNode = new FNode(pElement.getTagName());
		NamedNodeMap tAttributes = pElement.getAttributes();
		for (int i = 0; i < tAttributes.getLength(); i++)
		{
			tNode.putProperty(tAttributes.item(i).getNodeName(), tAttributes.item(i).getNodeValue());
		}
		NodeList tChildren = pElement.getChildNodes();
		for (int i = 0; i < tChildren.getLength(); i++)
		{
			if (tChildren.item(i).getNodeType() == Node.ELEMENT_NODE)
			{
				tNode.addNode(fromElement((Element)tChildren.item(i)));
			}
		}
		return tNode;
	}

	/**
	 * Writes this tree to an XML file, creating its folder.
	 * 
	 * @param pFile the file to write
	 * @throws Exception if the file can't be written
	 */
	public void write(File pFile) throws Exception
	{
		Document tDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		tDocument.appendChild(toElement(tDocument));
		pFile.getAbsoluteFile().getParentFile().mkdirs();
		Transformer tTransformer = TransformerFactory.newInstance().newTransformer();
		tTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
		tTransformer.transform(new DOMSource(tDocument), new StreamResult(pFile));
	}

	private Element toElement(Document pDocument)
	{
		Element tElement = pDocument.createElement(mName);
		for (Map.Entry<String, String> tProperty : mProperties.entrySet())
		{
			tElement.setAttribute(tProperty.getKey(), tProperty.getValue());
		}
		for (FNode tChild : mChildren)
		{
			tElement.appendChild(tChild.toElement(pDocument));
		}
		return tElement;
	}
}
