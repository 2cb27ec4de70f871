package com.valrato.cc.model;

import astro.engine.DocArray;

/**
 * Public-field holder for a classical divination result, built around three DocArray charts.
 */
public class ClassicalModel {

    public int r;
    public int h;
    public int mm;
    public int score;
    public DocArray san;
    public DocArray sheng;
    public DocArray zhu;

    public String s;
    public String zs;
    public String n;
    public String shi;
    public String xian;
    /**
     * 本卦
     */
    public String ben;
    public String luo;


    public String ds;
    public String dx;
    /**
     * 动爻
     */
    public String yao;
    /**
     * 节气
     */
    public String jie;
    public int d;

}
