#!/usr/bin/env python3
"""Stand-in for the wine mall's shop server (TCSPMallHttpService), its image host, update
download and payment page, for running and testing the app on this machine.

Form POST /TCSPMallHttpService/<method> answers JSON {"Code": "1", "Msg": ...} as the app's
parsing code reads it. Users, SMS codes (printed), passwords, addresses, orders, rebates and
cash requests are kept in memory from the calls; products, series, ads, news and zones come
from seed.json beside this file. GET /call/UploadPhoto/... serves a placeholder PNG,
GET /download/<file> the update package, GET /pay/<md5>/orderid/<id> the payment page, which
answers unpaid. Only a test's own POST /test/<pay|ship|upgrade|fail|ads> changes an order's
payment or shipping, the published version, the banner ads, or makes the service fail or slow.

Start: python3 stubs/shop_server.py [port]   (port 0 picks a free one; the first line printed
is "listening on 127.0.0.1:<port>")
"""
import hashlib, json, os, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlparse

SEED = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'seed.json'), encoding='utf-8'))
PAY_KEY = '111111111111111111111111'
lock = threading.Lock()
state = {'users': {}, 'addrs': {}, 'orders': {}, 'cash': [], 'next': 1, 'fail': '', 'upgrade': dict(SEED['upgrade']),
         'ads': SEED['ads']['T1']}
PRODUCTS = {p['cid']: p for p in SEED['products']}


def placeholder_png():
    rows = b''.join(b'\0' + b'\x8e\x24\x40' * 16 for _ in range(16))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 16, 16, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


PNG = placeholder_png()


def new_id():
    state['next'] += 1
    return str(state['next'])


def ok(msg):
    return {'Code': '1', 'Msg': msg}


def fail(msg):
    return {'Code': '0', 'Msg': msg}


def money(x):
    return '%.2f' % x


def order_rebate(order):
    """The rebate a received order earns: each product's Rebate times the number bought."""
    return sum(float(PRODUCTS[i['commodityID']]['Rebate']) * int(i['number']) for i in order['items'])


class Shop:
    """One method per service call; p holds the form fields, base the server's own address."""

    def __init__(self, base):
        self.base = base

    def img(self, rid, name, tid='89'):
        return '%s/call/UploadPhoto/tid/%s/rid/%s/filename/%s' % (self.base, tid, rid, name)

    def html(self, text, rid):
        return quote(text.replace('IMG/%s/' % rid, self.img(rid, '')), safe='')

    def UpgradeAPK(self, p):
        u = state['upgrade']
        return ok([{'DownUrl': '%s/download/%s' % (self.base, u['file']), 'Content': u['Content'], 'Versionid': u['Versionid']}])

    def getCampaignAdvertisementList(self, p):
        def item(a):
            out = {'Flag': a['Flag'], 'img': self.img(a.get('ID', a.get('ProductId')), a['img'])}
            out.update({'ID': a['ID']} if a['Flag'] == '1' else {'ProductId': a['ProductId']})
            return out
        return ok({'T1': [item(a) for a in state['ads']], 'T2': [item(a) for a in SEED['ads']['T2']]})

    def getCampaignAdvertisement(self, p):
        ads = [a for t in ('T1', 'T2') for a in SEED['ads'][t] if a.get('ID') == p.get('id')]
        return ok([{'CAContent': self.html(ads[0]['CAContent'], ads[0]['ID'])}]) if ads else fail('活动不存在')

    def page(self, items, p):
        index, size = int(p.get('PageIndex') or 1), int(p.get('PageSize') or 10)
        return items[(index - 1) * size:index * size]

    def getNewsList(self, p):
        news = [n for n in SEED['news'] if p.get('Where', '') in n['newstitle']]
        return ok([{'id': n['id'], 'newstitle': n['newstitle'], 'abstracts': n['abstracts'], 'newsdate': n['newsdate'],
                    'img': self.img(n['id'], n['img'])} for n in self.page(news, p)])

    def getNewInfo(self, p):
        news = [n for n in SEED['news'] if n['id'] == p.get('id')]
        return ok([{'newscontent': self.html(news[0]['newscontent'], news[0]['id'])}]) if news else fail('新闻不存在')

    def getProductList(self, p):
        found = [c for c in SEED['products'] if not p.get('Where') or c['series'] == p['Where']]
        return ok([{'cid': c['cid'], 'ctitle': c['ctitle'], 'cparame': c['cparame'], 'cprice': c['cprice'],
                    'cdiscountprice': c['cdiscountprice'], 'Rebate': c['Rebate'],
                    'titleimgs': [{'pic': self.img(c['cid'], c['imgs'][0])}]} for c in self.page(found, p)])

    def getCommodityInfo(self, p):
        c = PRODUCTS.get(p.get('cid'))
        if c is None:
            return fail('商品不存在')
        return ok([{'id': c['cid'], 'ctitle': c['ctitle'], 'CampaignProfile': c['CampaignProfile'], 'Rebate': c['Rebate'],
                    'cdesc': self.html(c['cdesc'], c['cid']), 'cdiscountprice': c['cdiscountprice'], 'cprice': c['cprice'],
                    'defimgs': [{'pic': self.img(c['cid'], i)} for i in c['imgs']],
                    'titleimgs': {'pic': self.img(c['cid'], c['imgs'][0])}}])

    def sendVerificationCode(self, p):
        print('SMS to %s: verification code %s' % (p.get('Phone'), p.get('VerificationCode')), flush=True)
        return ok('')

    def loginUser(self, p):
        users, uname = state['users'], p.get('uname', '')
        if not p.get('upwd'):
            # The app checked the SMS code itself; a new phone number becomes an account.
            if uname not in users:
                users[uname] = {'id': new_id(), 'pwd': None}
            return ok(users[uname]['id'])
        user = users.get(uname)
        if user is None or user['pwd'] != p['upwd']:
            return fail('用户名或密码错误')
        return ok([{'id': user['id']}])

    def updatePassword(self, p):
        user = state['users'].get(p.get('uname'))
        if user is None:
            return fail('用户不存在')
        user['pwd'] = p.get('pwd')
        return ok('')

    def rebate(self, account):
        records = [o for o in state['orders'].values() if o['account'] == account and o['receivingstatus'] == '1']
        earned = sum(order_rebate(o) for o in records)
        cash = sum(c['Cash'] for c in state['cash'] if c['AccountInfoId'] == account)
        return earned - cash, records

    def getRebateInfos(self, p):
        current, records = self.rebate(p.get('AccountInfoId'))
        rows = [{'date': o['received'][:10], 'time': o['received'][11:], 'Rebate': money(order_rebate(o))} for o in records]
        return ok({'T1': [{'currentRebate': money(current)}], 'T2': self.page(rows, p)})

    def submitCash(self, p):
        info = json.loads(p.get('info', '{}'))
        try:
            cash = float(info.get('Cash'))
        except (TypeError, ValueError):
            return fail('金额错误')
        if cash <= 0 or cash > self.rebate(info.get('AccountInfoId'))[0] + 1e-9:
            return fail('超过可提现金额')
        info['Cash'], info['TransId'] = cash, new_id()
        state['cash'].append(info)
        return ok(info['TransId'])

    def getProvinceCityDistrictList(self, p):
        return ok(SEED['zones'])

    def addDeliveryaddress(self, p):
        addr_id = new_id()
        state['addrs'][addr_id] = json.loads(p['info'])
        return ok(addr_id)

    def updateDeliveryaddress(self, p):
        if p.get('id') not in state['addrs']:
            return fail('地址不存在')
        state['addrs'][p['id']] = json.loads(p['info'])
        return ok('')

    def deleteDeliveryaddress(self, p):
        return ok('') if state['addrs'].pop(p.get('id'), None) is not None else fail('地址不存在')

    def PlaceOrder(self, p):
        head, items = json.loads(p['OrderManageInfo']), json.loads(p['OrderDetailedInfo'])
        addr = state['addrs'].get(str(head.get('addrid')))
        if addr is None or not items or any(str(i.get('commodityID')) not in PRODUCTS for i in items):
            return fail('订单信息错误')
        order_id = new_id()
        state['orders'][order_id] = {'orderid': order_id, 'account': head.get('orderingaccount'), 'amount': float(head.get('orderamount', 0)),
                                     'addr': addr, 'items': [dict(i, commodityID=str(i['commodityID'])) for i in items],
                                     'time': time.strftime('%Y-%m-%d %H:%M:%S'), 'baystatus': '0', 'shipstatus': '0', 'receivingstatus': '0'}
        return ok(order_id)

    def pic(self, item):
        cid = item['commodityID']
        return {'pic': self.img(cid, PRODUCTS[cid]['imgs'][0])}

    def getUserOrderList(self, p):
        orders = [o for o in state['orders'].values() if o['account'] == p.get('orderingaccount')]
        return ok([{'orderid': o['orderid'], 'commodityName': o['items'][0]['commodityName'], 'adjustmount': money(o['amount']),
                    'counts': str(sum(int(i['number']) for i in o['items'])), 'baystatus': o['baystatus'], 'shipstatus': o['shipstatus'],
                    'receivingstatus': o['receivingstatus'], 'titleimgs': self.pic(o['items'][0])} for o in self.page(orders, p)])

    def getUserOrderInfo(self, p):
        o = state['orders'].get(p.get('orderID'))
        if o is None:
            return fail('订单不存在')
        a = o['addr']
        head = {k: a.get(k, '') for k in ('cname', 'phone', 'province', 'city', 'area', 'etailedadddre', 'zipcode')}
        head.update({k: o[k] for k in ('orderid', 'baystatus', 'shipstatus', 'receivingstatus')}, orderingtime=o['time'])
        return ok({'T1': [head], 'T2': [{'commodityName': i['commodityName'], 'actualprice': str(i['actualprice']), 'number': str(i['number']),
                                        'titleimgs': self.pic(i)} for i in o['items']]})

    def receiptProduct(self, p):
        o = state['orders'].get(p.get('orderid'))
        if o is None or o['shipstatus'] != '1' or o['receivingstatus'] == '1':
            return fail('订单未发货')
        o['receivingstatus'], o['received'] = '1', time.strftime('%Y-%m-%d %H:%M:%S')
        return ok('')


def test_control(action, p):
    """What only a test's own call may do: pay or ship an order, publish a version, set the banner
    ads (JSON list in T1; none given restores the seed's), make calls fail or slow."""
    if action == 'upgrade':
        state['upgrade'].update({k: p[k] for k in ('Versionid', 'Content') if k in p})
    elif action == 'fail':
        state['fail'] = p.get('mode', '')
    elif action == 'ads':
        state['ads'] = json.loads(p['T1']) if 'T1' in p else SEED['ads']['T1']
    elif action in ('pay', 'ship'):
        o = state['orders'].get(p.get('orderid'))
        if o is None:
            return fail('订单不存在')
        o['baystatus' if action == 'pay' else 'shipstatus'] = '1'
    else:
        return None
    return ok('')


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, ctype='application/json; charset=utf-8'):
        data = body if isinstance(body, bytes) else body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        fields = parse_qs(self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8'), keep_blank_values=True)
        p = {k: v[0] for k, v in fields.items()}
        parts = urlparse(self.path).path.strip('/').split('/')
        if state['fail'] == 'slow' and parts[0] != 'test':
            time.sleep(1.5)
        with lock:
            if parts[0] == 'test' and len(parts) == 2:
                answer = test_control(parts[1], p)
            elif state['fail'] == 'drop':
                self.close_connection = True
                self.connection.close()
                return
            elif state['fail'] == '500':
                return self.reply(500, 'server error', 'text/plain')
            elif state['fail'] == 'html':
                return self.reply(200, '<html><body>系统维护中</body></html>', 'text/html; charset=utf-8')
            elif state['fail'] == 'refuse':
                answer = fail('服务暂停')
            else:
                method = getattr(Shop('http://' + self.headers['Host']), parts[-1], None)
                answer = method(p) if parts[0] == 'TCSPMallHttpService' and len(parts) == 2 and method else None
        if answer is None:
            return self.reply(404, 'no such method', 'text/plain')
        self.reply(200, json.dumps(answer, ensure_ascii=False))

    def do_GET(self):
        parts = urlparse(self.path).path.strip('/').split('/')
        if parts[:2] == ['call', 'UploadPhoto']:
            return self.reply(200, PNG, 'image/png')
        if parts[0] == 'download' and parts[1:] == [state['upgrade']['file']]:
            return self.reply(200, b'PK\x03\x04 stand-in update package ' + b'\0' * 4096, 'application/vnd.android.package-archive')
        if parts[0] == 'pay' and len(parts) == 4 and parts[2] == 'orderid':
            with lock:
                o = state['orders'].get(parts[3])
            if o is None or parts[1] != hashlib.md5((parts[3] + PAY_KEY).encode()).hexdigest():
                return self.reply(403, '<html><body>支付链接无效</body></html>', 'text/html; charset=utf-8')
            status = '已支付' if o['baystatus'] == '1' else '未支付'
            return self.reply(200, '<html><body><h3>订单 %s</h3><p>金额 ￥%s</p><p>%s</p></body></html>' % (o['orderid'], money(o['amount']), status),
                              'text/html; charset=utf-8')
        self.reply(404, 'not found', 'text/plain')

    def log_message(self, fmt, *args):
        pass


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 8076), Handler)
    print('listening on 127.0.0.1:%d' % server.server_port, flush=True)
    server.serve_forever()
