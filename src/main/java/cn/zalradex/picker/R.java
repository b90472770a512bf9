package cn.zalradex.picker;

public final class R {
    public static final class anim {
        public static final int fade_ins=0x7f04000c;
        public static final int hold=0x7f04000d;
        public static final int push_bottom_in=0x7f04000e;
        public static final int push_bottom_in_2=0x7f04000f;
        public static final int push_up_out=0x7f040014;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b000b;
        public static final int activity_vertical_margin=0x7f0b002f;
    }
    public static final class drawable {
        public static final int bgd_relatly_line=0x7f020047;
        public static final int blankimg=0x7f020048;
        public static final int bt_add_pic=0x7f02004a;
        public static final int bt_nobgd=0x7f02004b;
        public static final int bt_queding=0x7f02004c;
        public static final int bt_quxiao=0x7f02004d;
        public static final int bt_shanchu=0x7f02004e;
        public static final int ic_launcher=0x7f0200b6;
        public static final int icon_addpic_focused=0x7f0200b9;
        public static final int icon_addpic_unfocused=0x7f0200ba;
        public static final int icon_data_select=0x7f0200bb;
        public static final int icon_queding_focused=0x7f0200bd;
        public static final int icon_queding_unfocused=0x7f0200be;
        public static final int icon_quxiao_focused=0x7f0200bf;
        public static final int icon_quxiao_unfocused=0x7f0200c0;
        public static final int icon_shanchu_focused=0x7f0200c1;
        public static final int icon_shanchu_unfocused=0x7f0200c2;
        public static final int text_while=0x7f02014a;
    }
    public static final class id {
        public static final int action_settings=0x7f0e01f8;
        public static final int activity_selectimg_send=0x7f0e00b9;
        public static final int button2=0x7f0e00b3;
        public static final int button3=0x7f0e00b4;
        public static final int cancel=0x7f0e0091;
        public static final int count=0x7f0e00f9;
        public static final int gridview=0x7f0e0004;
        public static final int image=0x7f0e004d;
        public static final int imageView1=0x7f0e00b2;
        public static final int isselected=0x7f0e00f7;
        public static final int item_grida_image=0x7f0e0116;
        public static final int item_image_grid_text=0x7f0e00fa;
        public static final int item_popupwindows_Photo=0x7f0e0114;
        public static final int item_popupwindows_camera=0x7f0e0113;
        public static final int item_popupwindows_cancel=0x7f0e0115;
        public static final int ll_popup=0x7f0e00e5;
        public static final int name=0x7f0e00f8;
        public static final int noScrollgridview=0x7f0e00ba;
        public static final int photo_bt_del=0x7f0e00b7;
        public static final int photo_bt_enter=0x7f0e00b8;
        public static final int photo_bt_exit=0x7f0e00b6;
        public static final int photo_relativeLayout=0x7f0e00b5;
        public static final int selected=0x7f0e0092;
        public static final int titlebar=0x7f0e0069;
        public static final int viewpager=0x7f0e00ad;
    }
    public static final class layout {
        public static final int activity_image_bucket=0x7f03001b;
        public static final int activity_image_grid=0x7f03001c;
        public static final int activity_main=0x7f030022;
        public static final int activity_photo=0x7f030023;
        public static final int activity_selectimg=0x7f030024;
        public static final int item_image_bucket=0x7f030047;
        public static final int item_image_grid=0x7f030048;
        public static final int item_popupwindows=0x7f03005a;
        public static final int item_published_grida=0x7f03005b;
    }
    public static final class menu {
        public static final int main=0x7f0f0002;
    }
    public static final class string {
        public static final int action_settings=0x7f07002f;
        public static final int app_name=0x7f070049;
        public static final int cancel=0x7f070065;
        public static final int finish=0x7f0700cc;
        public static final int hello_world=0x7f0700e0;
        public static final int localalbum=0x7f070106;
        public static final int photo_outofmemery=0x7f070194;
    }
}
