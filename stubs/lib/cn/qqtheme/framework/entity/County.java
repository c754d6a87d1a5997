// Stand-in for AndroidPicker's County (cn.qqtheme.framework.entity): a county or district.
package cn.qqtheme.framework.entity;

public class County extends Area {
}
