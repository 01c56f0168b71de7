package cn.dy.base.pcweb.system.service;

import cn.dy.base.framework.esb.def.ESBAnnotation;
import cn.dy.base.framework.esb.def.RepMessage;
import cn.dy.base.pcweb.system.pojo.MemberAddress;
import cn.dy.base.pcweb.system.pojo.MemberInfo;

/**
 * 会员接口
 */
public interface MemberService {

	/** 新增会员收货地址 */
	@ESBAnnotation(names = {"memberAddress"}, req_login = false)
	RepMessage addMemberAddr(MemberAddress memberAddress);

	/** 新增会员信息 */
	@ESBAnnotation(names = {"memberInfo"}, req_login = false)
	RepMessage addMemberInfo(MemberInfo memberInfo);

	/** 修改会员收货地址 */
	@ESBAnnotation(names = {"memberAddress"}, req_login = false)
	RepMessage updateMemberAddr(MemberAddress memberAddress);

	/** 修改会员资料 */
	@ESBAnnotation(names = {"memberInfo"}, req_login = false)
	RepMessage updateMemberInfo(MemberInfo memberInfo);

	/** 查询会员地址 */
	@ESBAnnotation(names = {"openId"}, req_login = false)
	RepMessage getMemberAddr(String openId);

	/** 查询会员资料 */
	@ESBAnnotation(names = {"openId"}, req_login = false)
	RepMessage getMemberInfo(String openId);

	/** 远程测试方法 */
	@ESBAnnotation(names = {"openId"}, req_login = false)
	RepMessage test(String openId);

	/** 删除会员地址 */
	@ESBAnnotation(names = {"id"}, req_login = false)
	RepMessage deleteMemberAddr(String id);
}
