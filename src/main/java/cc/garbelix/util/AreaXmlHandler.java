/*
 * Builds a country, province and city tree while SAX parses an area XML file. startElement creates
 * a fresh object for each country, province or city element from its attributes, taken by
 * position. endElement then attaches that object to the one currently open above it, so a city
 * joins the current province and a province joins the current country. getCountries returns the
 * finished list once parsing has ended.
 */
package cc.garbelix.util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 地区解析
 * 
 *
 */
public class AreaXmlHandler extends DefaultHandler {

	private List<CategoryInfo> countries;

	private CategoryInfo currentCountry;

	private Province currentProvince;

	private LabeledKeyValue currentCity;

	public AreaXmlHandler() {
		countries = new ArrayList<CategoryInfo>();
	}

	public List<CategoryInfo> getCountries() {
		return countries;
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		if (qName.equals("country")) {
			this.currentCountry = new CategoryInfo();
			// Attributes are read by index, not name, so their order in the XML matters: index 1
			// becomes the icon URL and index 2 the description.
			this.currentCountry.setName(attributes.getValue(0));
			this.currentCountry.setDescription(attributes.getValue(2));
			this.currentCountry.setIconUrl(attributes.getValue(1));
			this.currentCountry.setItems(new ArrayList<Province>());
		}else if (qName.equals("province")) {
			this.currentProvince = new Province();
			this.currentProvince.setName(attributes.getValue(0));
			this.currentProvince.setCode(attributes.getValue(1));
			this.currentProvince.setShortName(attributes.getValue(2));
			this.currentProvince.setCities(new ArrayList<LabeledKeyValue>());
		}else if (qName.equals("city")) {
			this.currentCity = new LabeledKeyValue();
			this.currentCity.setKey(attributes.getValue(0));
			this.currentCity.setValue(attributes.getValue(1));
			this.currentCity.setLabel(attributes.getValue(2));
		}
		
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		if (qName.equals("city")) {
			// Each city must sit inside a province element, and each province inside a country,
			// because the parent comes from the current field at that moment.
			currentProvince.getCities().add(currentCity);
		}else if(qName.equals("province")){
			currentCountry.getItems().add(currentProvince);
		}else if(qName.equals("country")){
			this.countries.add(currentCountry);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		
	}

}
