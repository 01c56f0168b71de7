/*
 * Declares the data dictionary calls: lookups of items by group code, by parent item or by
 * cascade, tree views of the whole dictionary or from a root, and edits that add, update, delete,
 * move, list or import entries. The names in each ESBAnnotation line up one by one, in order, with
 * the method's parameters.
 */
package cn.dy.base.system.service;

import cn.dy.base.framework.dict.DictItem;
import cn.dy.base.framework.esb.def.ESBAnnotation;
import cn.dy.base.framework.esb.def.FileAttach;
import cn.dy.base.system.domain.DictNode;

import java.util.List;

public interface DataDictService {

    @ESBAnnotation(names = {"group_code", "param_code"})
    String decodeParam(String groupCode, String paramCode);

    @ESBAnnotation(names = {"group_code"})
    DictItem[] findItem(String groupCode);

    @ESBAnnotation(names = {"parent_group_code", "parent_param_code"})
    DictItem[] findChildItem(String parentGroupCode, String parentParamCode);

    @ESBAnnotation(names = {"group_code"})
    DictItem[] findItemCascade(String groupCode);

    /**
     * It takes no parameters, so its names list is empty.
     */
    @ESBAnnotation(names = {})
    List<DictNode> getDictTree();

    @ESBAnnotation(names = {"root"})
    List<DictNode> getDictTreeByRoot(String root);

    @ESBAnnotation(names = {"item"})
    void addDict(DictItem item);

    /**
     * The old group and param codes pick the entry to change, and item carries the values written
     * to it.
     */
    @ESBAnnotation(names = {"old_group_code", "old_param_code", "item"})
    void updateDict(String oldGroupCpde, String oldParamCode, DictItem item);

    @ESBAnnotation(names = {"group_code", "param_code"})
    void deleteDict(String groupCode, String paramCode);

    /**
     * Each entry here is addressed by a group code plus param code pair, one pair for the source
     * and one for the target.
     */
    @ESBAnnotation(names = {"src_group_code", "src_param_code", "target_group_code", "target_param_code", "moveType"})
    void moveDict(String src_group_code,
                  String src_param_code,
                  String target_group_code,
                  String target_param_code,
                  String moveType);

    @ESBAnnotation(names = "group_code")
    List<List<String>> queryDict(String groupCode);

    @ESBAnnotation(names = {"fileAttach"})
    void importDict(FileAttach fileAttach);

}
