var ioc = {
	// -Dnutz.conf.path.0=other.properties reads the settings from another file
	conf : {
		type : "org.nutz.ioc.impl.PropertiesProxy",
		fields : {keyIndex : 0, paths : ["db.properties"]}
	},
	dataSource : {
		type : "org.nutz.dao.impl.SimpleDataSource",
		fields : {
			jdbcUrl : {java : "$conf.get('db.url')"},
			username : {java : "$conf.get('db.username')"},
			password : {java : "$conf.get('db.password', '')"}
		}
	},
	dao : {
		type : "org.nutz.dao.impl.NutDao",
		args : [{refer : "dataSource"}]
	}
};
