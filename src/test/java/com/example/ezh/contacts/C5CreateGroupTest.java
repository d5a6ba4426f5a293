package com.example.ezh.contacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C5: a chat group is created from the contacts tab and then listed there; a group needs a name. */
@RunWith(RobolectricTestRunner.class)
public class C5CreateGroupTest extends Contacts {
	@Test
	public void createsGroup() throws Exception {
		login("student1");
		p.step("click 通讯录");
		p.step("click 更多");
		p.step("click 创建群组");
		see("click 创建", "* toast \"群名称不能为空\"");
		p.step("type create_group_name 数学兴趣小组");
		see("type create_group_context 每周一起做题", "\"6/250\"");
		see("click 创建", "activity MainActivity");
		see("click 群组", "#no2_group_name \"数学兴趣小组\"");
		see("row no2_listview2 1", "每周一起做题", "\"1人\"", "邀请成员", "入群申请");
	}
}
