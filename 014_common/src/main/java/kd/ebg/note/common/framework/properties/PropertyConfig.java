/*
 * Holds the shared choice lists and value checkers that property items use, and the contract each
 * config group implements. Implementations such as SystemPropertyConfig pair a display list with a
 * value list and choose a default, and GlobalPropertyConfig keys each config by its ID.
 */
package kd.ebg.note.common.framework.properties;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/**
 * A named group of property items. The constants are the choices and checkers the items share.
 */
public interface PropertyConfig {

    /**
     * Display names in the same order as trueFalseEN, loaded from the ebg-note-common resources.
     */
    List<String> trueFalseCN = Lists.newArrayList(
            ResManager.loadKDString("是", "PropertyConfig_0", "ebg-note-common"),
            ResManager.loadKDString("否", "PropertyConfig_1", "ebg-note-common"));
    /**
     * These are the stored values. The item's source check compares them exactly, so "TRUE" is
     * rejected when they are the source values.
     */
    List<String> trueFalseEN = Lists.newArrayList("true", "false");
    List<String> falseTrueCN = Lists.newArrayList(
            ResManager.loadKDString("否", "PropertyConfig_1", "ebg-note-common"),
            ResManager.loadKDString("是", "PropertyConfig_0", "ebg-note-common"));
    List<String> falseTrueEN = Lists.newArrayList("false", "true");
    List<String> defaultTrue = Lists.newArrayList("true");
    List<String> defaultFalse = Lists.newArrayList("false");

    List<String> onOffCN = Lists.newArrayList(
            ResManager.loadKDString("开", "PropertyConfig_2", "ebg-note-common"),
            ResManager.loadKDString("关", "PropertyConfig_3", "ebg-note-common"));
    List<String> onOffEN = Lists.newArrayList("on", "off");
    List<String> defaultOn = Lists.newArrayList("on");
    List<String> defaultOff = Lists.newArrayList("off");

    /**
     * This checker rejects null and whitespace-only values, so "  " fails.
     */
    PropertyChecker<String> notNull = value -> value != null && !value.trim().isEmpty();
    /**
     * It trims and lower-cases before looking in trueFalseEN, so " TRUE " passes here.
     */
    PropertyChecker<String> trueFalseChecker = value -> value != null && trueFalseEN.contains(value.trim().toLowerCase());
    PropertyChecker<String> onOffChecker = value -> value != null && onOffEN.contains(value.trim().toLowerCase());
    /**
     * A leading zero fails, so "0" and "012" are rejected while "12" passes.
     */
    PropertyChecker<String> positiveIntegerChecker = value -> value != null && value.trim().matches("[1-9][0-9]*");

    /**
     * The items making up this config, as GlobalPropertyConfig counts them when it registers the
     * config.
     */
    List<PropertyConfigItem> getAllPropertyConfigItems();

    String getPropertyConfigID();

    PropertyName getPropertyName();

    String getConfigName();

    String getConfigDesc();
}
