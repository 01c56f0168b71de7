/*
 * Declares two reports, each returned as rows of string cells: one over orgs and staffs, one over
 * apps and roles, each taking show_time, beginTime and endTime.
 */
package cn.dy.base.system.service;

import cn.dy.base.framework.esb.def.ESBAnnotation;

import java.util.Date;
import java.util.List;

public interface ReportService {

    @ESBAnnotation(names = {"orgs", "staffs", "show_time", "beginTime", "endTime"})
    List<List<String>> accountReport(String orgs, String staffs, int show_time, Date beginTime, Date endTime);

    @ESBAnnotation(names = {"apps", "roles", "show_time", "beginTime", "endTime"})
    List<List<String>> appReport(String apps, String roles, int show_time, Date beginTime, Date endTime);

}
