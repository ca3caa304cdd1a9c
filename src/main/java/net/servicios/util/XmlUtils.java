package net.servicios.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Convierte un XML en objetos: un elemento con texto en String, uno con elementos hijos en HashMap
 * y un grupo (AGR_*) en un ArrayList con un HashMap por cada elemento hijo.
 */
public class XmlUtils {
	private String raiz;

	public XmlUtils(String raiz) {
		this.raiz = raiz;
	}

	public HashMap construyeObjeto(String xml) throws Exception {
		Element elemento = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getElementsByTagName(raiz).item(0);
		return mapa(elemento);
	}

	private HashMap mapa(Element elemento) {
		HashMap mapa = new HashMap();
		for (Element hijo : hijos(elemento)) {
			mapa.put(hijo.getTagName(), valor(hijo));
		}
		return mapa;
	}

	private Object valor(Element elemento) {
		List<Element> hijos = hijos(elemento);
		if (elemento.getTagName().startsWith("AGR_")) {
			ArrayList grupo = new ArrayList();
			for (Element hijo : hijos) {
				grupo.add(mapa(hijo));
			}
			return grupo;
		}
		if (hijos.isEmpty()) {
			return elemento.getTextContent();
		}
		return mapa(elemento);
	}

	private List<Element> hijos(Element elemento) {
		List<Element> hijos = new ArrayList<Element>();
		for (Node n = elemento.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) hijos.add((Element) n);
		}
		return hijos;
	}
}
