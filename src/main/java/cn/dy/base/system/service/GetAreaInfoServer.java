/*
 * Declares area lookups that go down one level at a time: provinces first, then the cities of a
 * province code, then the counties of a city code.
 */
package cn.dy.base.system.service;

import cn.dy.base.framework.esb.def.ESBAnnotation;
import cn.dy.base.system.domain.CityInfo;
import cn.dy.base.system.domain.CountyInfo;
import cn.dy.base.system.domain.ProvinceInfo;

import java.util.List;

public interface GetAreaInfoServer {

    @ESBAnnotation(names = {})
    List<ProvinceInfo> getProvinceInfo();

    @ESBAnnotation(names = "province_code")
    List<CityInfo> getCityInfo(String  provinceCode);

    @ESBAnnotation(names = "city_code")
    List<CountyInfo> getCountyInfo(String cityCode);

}
