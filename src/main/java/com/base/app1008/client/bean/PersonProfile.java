/*
 * Plain user profile record; TiXianActivity reads only fanli, which it shows in the balance label.
 */
package com.base.app1008.client.bean;

public class PersonProfile {

    public String is_zhifubao;
    public String zhifubao;
    public String user_nickname;
    public String fanli;
    public String words;
    public String is_weixin;
    public String membe_id;
    public String pic;
}
