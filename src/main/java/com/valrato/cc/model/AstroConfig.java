/*
 * Holds one chart configuration: the house system index, a space-separated planet list, eleven
 * aspect switches stored as text, per-planet additions and orb values. getJson turns these into a
 * JSON string. getConfitList turns them into a flat list of AstroConfDetail rows in a fixed order
 * for display. The id and authorId fields appear in neither output.
 */
package com.valrato.cc.model;

import astro.engine.PlanetNames;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AstroConfig {

	/**
	 * Indexed by houseCusp in getConfitList; this array has 15 entries, so any index outside 0..14
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static final String HOUSE_CUSP[] = {

	"Placidus", "Koch", "Equal", "Campanus", "Meridian", "Regiomontanus", "Porphyry", "Morinus",
			"Topocentric", "Alcabitius", "Equal (MC)", "Neo-Porphyry", "Whole", "Vedic", "None" };
	public String id;
	public String authorId;
	public int houseCusp;
	/**
	 * getConfitList reads these as keys separated by single spaces, so it needs this field to be
	 * non-null.
	 */
	public String planets;
	/**
	 * Each switch counts as on only when it is exactly the text "true" under equals, so "TRUE"
	 * counts as off and a null value throws NullPointerException in getConfitList.
	 */
	public String a0Enable;
	public String a30Enable;
	public String a45Enable;
	public String a60Enable;
	public String a72Enable;
	public String a90Enable;
	public String a120Enable;
	public String a135Enable;
	public String a144Enable;
	public String a150Enable;
	public String a180Enable;
	public double sunAdd;
	public double moonAdd;
	public double mercAdd;
	public double venuAdd;
	public double marsAdd;
	public double jupiAdd;
	public double satuAdd;
	public int chartType;

	// 相位判定范围
	public int cont = 6, sext = 3, trit = 5, oppt = 5, squt = 5, a30t = 3, a45t = 3, a72t = 2,
			a135t = 3, a144t = 2, a150t = 3;
	/**
	 * 获取json
	 * 
	 */
	public String getJson() {
		JSONObject json = new JSONObject();
		// With org.json, putting a NaN or infinite double throws. For example, a NaN marsAdd stops
		// the puts at that key, the exception is printed, and the partial object built so far is
		// still returned.
		try {
			json.put("name", "我的配置");
			// If planets or an enable string is null, org.json's put removes the key instead of
			// storing null, so that key is missing from the output.
			json.put("planets", planets);
			json.put("chartType", chartType);
			json.put("houseCusp", houseCusp);
			json.put("a0Enable", a0Enable);
			json.put("a30Enable", a30Enable);
			json.put("a45Enable", a45Enable);
			json.put("a60Enable", a60Enable);
			json.put("a72Enable", a72Enable);
			json.put("a90Enable", a90Enable);
			json.put("a120Enable", a120Enable);
			json.put("a135Enable", a135Enable);
			json.put("a144Enable", a144Enable);
			json.put("a150Enable", a150Enable);
			json.put("a180Enable", a180Enable);
			json.put("sunAdd", sunAdd);
			json.put("moonAdd", moonAdd);
			json.put("mercAdd", mercAdd);
			json.put("venuAdd", venuAdd);
			json.put("marsAdd", marsAdd);
			json.put("jupiAdd", jupiAdd);
			json.put("satuAdd", satuAdd);
			json.put("cont", cont);
			json.put("sext", sext);
			json.put("trit", trit);
			json.put("oppt", oppt);
			json.put("squt", squt);
			json.put("a30t", a30t);
			json.put("a45t", a45t);
			json.put("a72t", a72t);
			json.put("a135t", a135t);
			json.put("a144t", a144t);
			json.put("a150t", a150t);
			json.put("chartType", chartType);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Builds the rows in this order: the house system, one row per planet, an all-planets row, one
	 * row per enabled aspect from 0 to 180 degrees, and finally an all-aspects row.
	 */
	public List<AstroConfDetail> getConfitList() {
		List<AstroConfDetail> list = new ArrayList<AstroConfDetail>();
		AstroConfDetail conf = new AstroConfDetail();
		conf.setAstroDetail(HOUSE_CUSP[houseCusp]);
		conf.setAstroContext("宫位");
		conf.setTitle(false);
		conf.setAstroTitle("宫位");
		list.add(conf);
		
		// String.split keeps leading and inner empty tokens, so "a  b" gives ["a", "", "b"] and
		// three planet rows; trailing empty tokens are dropped.
		String[] starts = planets.split(" ");
		for (int i = 0; i < starts.length; i++) {
			AstroConfDetail detail = new AstroConfDetail();
			detail.setAstroContext(PlanetNames.planetLabels.get(starts[i]));
			// Only the first planet row gets the title flag, which marks where the planet group
			// starts; every planet row shares the same title text.
			if(i==0){
				detail.setAstroTitle("星体");
				detail.setTitle(true);
			}else{
				detail.setAstroTitle("星体");
				detail.setTitle(false);
			}

			list.add(detail);
		}
		// A new object is assigned to conf each time instead of changing the old one, so rows
		// already in the list keep their values.
		conf = new AstroConfDetail();
		conf.setAstroTitle("全部星体");
		conf.setAstroContext("全部星体");
		conf.setTitle(false);
		list.add(conf);
		// The 0-degree row is the only aspect row flagged as a title, so when a0Enable is not
		// "true" no aspect row carries the flag.
		if(a0Enable.equals("true")){
			conf = new AstroConfDetail();
			conf.setAstroTitle("相位");
			conf.setAstroContext("0度相位");
			conf.setTitle(true);
			list.add(conf);
		}

		if(a30Enable.equals("true")){
			conf = new AstroConfDetail();
			conf.setAstroTitle("相位");
			conf.setAstroContext("30度相位");
			conf.setTitle(false);

			list.add(conf);
		}

		if(a45Enable.equals("true")){
			conf = new AstroConfDetail();
			conf.setAstroContext("45度相位");
			conf.setAstroTitle("相位");

			conf.setTitle(false);
			list.add(conf);
		}

		if(a60Enable.equals("true")){

			conf = new AstroConfDetail();
			conf.setAstroTitle("相位");
			conf.setAstroContext("60度相位");
			conf.setTitle(false);
			list.add(conf);
		}
		if(a72Enable.equals("true")){

			conf = new AstroConfDetail();
			conf.setAstroTitle("相位");
			conf.setAstroContext("72度相位");
			conf.setTitle(false);
			list.add(conf);
		}

		if(a90Enable.equals("true")){

			conf = new AstroConfDetail();
			conf.setAstroTitle("相位");
			conf.setAstroContext("90度相位");
			conf.setTitle(false);
			list.add(conf);
		}
		if(a120Enable.equals("true")){

			conf = new AstroConfDetail();
			conf.setAstroTitle("相位");
			conf.setAstroContext("120度相位");
			conf.setTitle(false);
			list.add(conf);
		}
		if(a135Enable.equals("true")){

			conf = new AstroConfDetail();
			conf.setAstroTitle("相位");
			conf.setAstroContext("135度相位");
			conf.setTitle(false);
			list.add(conf);
		}
		if(a144Enable.equals("true")){

			conf = new AstroConfDetail();
			conf.setAstroTitle("相位");
			conf.setAstroContext("144度相位");
			conf.setTitle(false);
			list.add(conf);
		}
		if(a150Enable.equals("true")){

			conf = new AstroConfDetail();
			conf.setAstroTitle("相位");
			conf.setAstroContext("150度相位");
			conf.setTitle(false);
			list.add(conf);
		}
		if(a180Enable.equals("true")){

			conf = new AstroConfDetail();
			conf.setAstroContext("180度相位");
			conf.setTitle(false);
			conf.setAstroTitle("相位");
			list.add(conf);

		}
		// The all-aspects row is always added, even when every aspect switch is off.
		conf = new AstroConfDetail();
		conf.setAstroTitle("全部相位");
		conf.setAstroContext("全部相位");
		conf.setTitle(false);
		list.add(conf);
		return list;
	}

	@Override
	public String toString() {
		// Prints every field except id and authorId.
		return "AstroConfig [houseCusp=" + houseCusp + ", chartType=" + chartType + ", planets="
				+ planets + ", a0Enable=" + a0Enable + ", a30Enable=" + a30Enable + ", a45Enable="
				+ a45Enable + ", a60Enable=" + a60Enable + ", a72Enable=" + a72Enable
				+ ", a90Enable=" + a90Enable + ", a120Enable=" + a120Enable + ", a135Enable="
				+ a135Enable + ", a144Enable=" + a144Enable + ", a150Enable=" + a150Enable
				+ ", a180Enable=" + a180Enable + ", sunAdd=" + sunAdd + ", moonAdd=" + moonAdd
				+ ", mercAdd=" + mercAdd + ", venuAdd=" + venuAdd + ", marsAdd=" + marsAdd
				+ ", jupiAdd=" + jupiAdd + ", satuAdd=" + satuAdd + ", cont=" + cont + ", sext="
				+ sext + ", trit=" + trit + ", oppt=" + oppt + ", squt=" + squt + ", a30t=" + a30t
				+ ", a45t=" + a45t + ", a72t=" + a72t + ", a135t=" + a135t + ", a144t=" + a144t
				+ ", a150t=" + a150t + "]";
	}

	public List<AstroConfDetail> getLists() {
		return null;
	}

}
