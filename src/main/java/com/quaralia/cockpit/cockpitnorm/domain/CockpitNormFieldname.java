/*
 * Maps one row of cockpit_norm_fieldname, with rowguid as its id, linking a norm guid to one count
 * field name and up to five dimension field names. All values are Strings kept in BaseEntity's
 * keyed map. Each setter writes under the lower-case key that its getter reads, even where the
 * Java name has inner capitals such as FieldcountName.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.annotation.EntityLength;

/**
 * 指标维度字段对照表实体
 *
 */
@Entity(table = "cockpit_norm_fieldname", id = "rowguid")
public class CockpitNormFieldname extends BaseEntity implements Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * 主键
	 */
	@EntityLength(length = 50)
	public String getRowguid() {
		// The length of 50 from @EntityLength is declared only on this key; no other column here
		// carries one.
		return (String) super.get("rowguid");
	}

	public void setRowguid(String rowguid) {
		super.set("rowguid", rowguid);
	}

	/**
	 * 指标主键
	 */
	public String getNormguid() {
		return (String) super.get("normguid");
	}

	public void setNormguid(String normguid) {
		super.set("normguid", normguid);
	}

	/**
	 * 指标字段名
	 */
	public String getFieldcountName() {
		// The key is fieldcountname in all lower case while the accessor is getFieldcountName, so
		// code that reads the map by key must use the lower-case form.
		return (String) super.get("fieldcountname");
	}

	public void setFieldcountName(String fieldcountname) {
		super.set("fieldcountname", fieldcountname);
	}

	/**
	 * 维度字段名
	 */
	public String getFielddimName() {
		// The five dimension slots are independent keys; an unused slot is simply never set.
		return (String) super.get("fielddimname");
	}

	public void setFielddimName(String fielddimname) {
		super.set("fielddimname", fielddimname);
	}

	/**
	 * 维度字段名2
	 */
	public String getFielddim2Name() {
		return (String) super.get("fielddim2name");
	}

	public void setFielddim2Name(String fielddim2name) {
		super.set("fielddim2name", fielddim2name);
	}

	/**
	 * 维度字段名3
	 */
	public String getFielddim3Name() {
		return (String) super.get("fielddim3name");
	}

	public void setFielddim3Name(String fielddim3name) {
		super.set("fielddim3name", fielddim3name);
	}

	/**
	 * 维度字段名4
	 */
	public String getFielddim4Name() {
		return (String) super.get("fielddim4name");
	}

	public void setFielddim4Name(String fielddim4name) {
		super.set("fielddim4name", fielddim4name);
	}

	/**
	 * 维度字段名5
	 */
	public String getFielddim5Name() {
		return (String) super.get("fielddim5name");
	}

	public void setFielddim5Name(String fielddim5name) {
		super.set("fielddim5name", fielddim5name);
	}

}
